-- Test rows: one task of each type, with its devices, libraries and objects; face clustering has
-- three more, one of them without libraries and one without devices.
INSERT INTO VPLUS_SURVEILLANCE_LIBRARY (DB_ID, DB_NAME, DB_TYPE, THRESHOLD) VALUES
	('LF1', 'faces', 1, NULL), ('LF2', 'faces at 70', 1, 70), ('LC1', 'clusters 1', 2, NULL),
	('LC2', 'clusters 2', 2, NULL), ('LC3', 'clusters 3', 2, NULL), ('LV', 'plates', 1, NULL),
	('LD', 'id numbers', 1, NULL), ('LW', 'macs', 1, NULL), ('LG', 'areas', 1, NULL);
INSERT INTO VPLUS_SURVEILLANCE_TASK (TASK_ID, TASK_NAME, TASK_TYPE) VALUES
	('TF', 'face alarm', 1), ('TCL', 'clustering without libraries', 2),
	('TCD', 'clustering without devices', 2), ('TC', 'face clustering', 2), ('TC2', 'face clustering 2', 2),
	('TV', 'vehicle alarm', 3), ('TD', 'door alarm', 4), ('TW', 'wifi alarm', 5), ('TG', 'gps alarm', 6);
INSERT INTO VPLUS_SURVEILLANCE_TASK_DEVICE (TASK_ID, DEVICE_ID) VALUES
	('TF', 'DF'), ('TCL', 'DF'), ('TC', 'DF'), ('TC2', 'DF'), ('TV', 'DV'), ('TD', 'DD'),
	('TW', '00000000000000000000'), ('TG', 'DG');
INSERT INTO VPLUS_SURVEILLANCE_TASK_LIB (TASK_ID, DB_ID, DB_PRIORITY) VALUES
	('TF', 'LF1', 1), ('TF', 'LF2', 2), ('TC', 'LC1', 1), ('TC', 'LC2', 2), ('TC2', 'LC3', 1), ('TV', 'LV', 1),
	('TD', 'LD', 1), ('TW', 'LW', 1), ('TG', 'LG', 1);
INSERT INTO VPLUS_SURVEILLANCE_OBJECT (OBJECT_ID, DB_ID, DB_NAME, OBJECT_FEATURE, OBJECT_PICTURE, OBJECT_EXTEND_INFO) VALUES
	(101, 'LF1', 'faces', 'F101', 'f101.jpg', '{"NAME":"Zhang San"}'),
	(102, 'LF2', 'faces at 70', 'F102', 'f102.jpg', NULL),
	(201, 'LC2', 'clusters 2', 'F201', 'f201.jpg', '{"NAME":"Li Si"}'),
	(203, 'LC3', 'clusters 3', 'F203', 'f203.jpg', NULL),
	(301, 'LV', 'plates', '*A123*', 'v301.jpg', '{"OWNER":"Wang Wu"}'),
	(401, 'LD', 'id numbers', '440101199001011234', NULL, NULL),
	(501, 'LW', 'macs', 'AA:BB:CC:DD:EE:FF', NULL, ' '),
	(601, 'LG', 'areas', 'POLYGON ((113 23, 114 23, 114 24, 113 24, 113 23))', NULL, NULL);
