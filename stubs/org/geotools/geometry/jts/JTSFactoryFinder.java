/* Stand-in for geotools, which is not served: hands out a JTS GeometryFactory. */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.Map;

public class JTSFactoryFinder {
	public static GeometryFactory getGeometryFactory(Map<?, ?> hints) {
		return new GeometryFactory();
	}
}
