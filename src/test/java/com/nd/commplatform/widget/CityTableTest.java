/*
 * Loads CityTable through getInstance from the application's resources and checks the lookups from
 * names to codes and back, for provinces and for cities.
 */
package com.nd.commplatform.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The province and city table read from city.csv in raw/nd_res. */
@RunWith(RobolectricTestRunner.class)
public class CityTableTest {

	@Test
	public void tableListsProvincesTheirCitiesAndCodes() {
		CityTable table = CityTable.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("[Beijing, Guangdong, Zhejiang]", table.getTopLevelNames().toString());
		assertEquals("[Guangzhou, Shenzhen]", table.getCities("Guangdong").toString());
		// An unknown province gives a one-element list holding an empty string, not an empty list.
		assertEquals(java.util.Arrays.asList(""), table.getCities("Atlantis"));
		assertEquals("3301", table.getCodeByName("Hangzhou"));
		assertEquals("Zhejiang", table.getNameByCode("33"));
		assertEquals("Shenzhen", table.lookupName("44", "4403"));
	}
}
