/*
 * Runs the province and city DAOs against the app database under Robolectric, using the
 * application context. The first test adds one province and two cities, reads them back by ID, by
 * parent ID, by keyword and by capital flag, and then empties the city table with deleteAll. The
 * second deletes the database through DBHelper while a city DAO is still held, and expects that
 * DAO to find nothing and a new DAO to count zero rows.
 */
package com.velnoto.company.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velnoto.company.db.DBHelper;
import com.velnoto.company.model.RegionCityModel;
import com.velnoto.company.model.RegionProvinceModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionDaoTest {

    /**
     * Builds a level-2 city row. Only the ID, parent, names, capital flag and order differ between
     * calls, and every city gets the same longitude and latitude.
     */
    private static RegionCityModel city(int id, int parent, String name, String jianPin, String pinYin, int capital, int order) {
        RegionCityModel m = new RegionCityModel();
        m.setRegionID(id);
        m.setParentID(parent);
        m.setRegionLevel(2);
        m.setRegionName(name);
        m.setJianPin(jianPin);
        m.setPinYin(pinYin);
        m.setIsCapital(capital);
        m.setLongitude(120.15);
        m.setLatitude(30.27);
        m.setThisOrder(order);
        return m;
    }

    @Test
    public void provincesAndCitiesAreStoredAndReadThroughTheSchema() {
        Context context = RuntimeEnvironment.getApplication();
        RegionProvinceDao provinceDao = new RegionProvinceDao(context);
        RegionProvinceModel zhejiang = new RegionProvinceModel();
        zhejiang.setRegionID(33);
        zhejiang.setParentID(1);
        zhejiang.setRegionLevel(1);
        zhejiang.setRegionName("浙江省");
        zhejiang.setJianPin("zj");
        zhejiang.setPinYin("zhejiang");
        zhejiang.setIsCapital(0);
        zhejiang.setThisOrder(1);
        provinceDao.addList(Arrays.asList(zhejiang));
        // A count of exactly 1 holds only if the province table starts this test empty.
        assertEquals(1, provinceDao.getAllCount());
        assertEquals("浙江省", provinceDao.getModelByID(33).getRegionName());
        List<Map<String, Object>> provinces = provinceDao.getMapListByParentID(1);
        // The map rows hold RegionID as the string "33", not as an integer, so the value is
        // compared as text.
        assertEquals("33", provinces.get(0).get("RegionID"));

        RegionCityDao cityDao = new RegionCityDao(context);
        // Ningbo is added first, yet the check below expects Hangzhou at index 0, so the by-parent
        // query does not keep insertion order. Hangzhou has both the lower ThisOrder (1 against 2)
        // and the lower ID (3301 against 3302).
        cityDao.addList(Arrays.asList(city(3302, 33, "宁波市", "nb", "ningbo", 0, 2),
                city(3301, 33, "杭州市", "hz", "hangzhou", 1, 1)));
        assertEquals(2, cityDao.getAllCount());
        assertEquals("杭州市", cityDao.getMapListByParentID(33).get(0).get("RegionName"));
        // The keyword "ningbo" appears only in the PinYin value of 宁波市.
        assertEquals("宁波市", cityDao.getModelListByKeyword("ningbo").get(0).getRegionName());
        // Only 杭州市 was built with isCapital 1, so exactly one capital is expected.
        assertEquals(1, cityDao.getModelListCapital().size());

        cityDao.deleteAll();
        assertEquals(0, cityDao.getAllCount());
    }

    @Test
    public void deleteDatabaseDropsTheRegionTablesAndANewDaoRecreatesThem() {
        Context context = RuntimeEnvironment.getApplication();
        RegionCityDao cityDao = new RegionCityDao(context);
        cityDao.addList(Arrays.asList(city(3301, 33, "杭州市", "hz", "hangzhou", 1, 1)));
        // cityDao was created before the delete, so its next read runs after the tables are
        // dropped.
        DBHelper.deleteDatabase(context);
        // The old DAO returns null for the row it just added instead of failing.
        assertNull(cityDao.getModelByID(3301));
        // A new DAO on the same context counts 0, so creating it sets the tables up again, empty.
        assertEquals(0, new RegionCityDao(context).getAllCount());
    }
}
