/*
 * Holds the city-and-district tree: the outer list holds cities, each with an id, a name and a
 * list of districts. Both levels return their name from toString, so a wheel picker can take the
 * objects as they are. No code here assigns any field, so each stays null until the response fills
 * it.
 */
package com.valnono.health.bean;

import java.util.ArrayList;

/**
 * Areas from area/map/: cities, each with its districts.
 */
public class CityMapBean {

    private ArrayList<ListsEntity> lists;

    public ArrayList<ListsEntity> getLists() {
        return lists;
    }

    public static class ListsEntity {

        private String id;
        private String name;
        private ArrayList<DataEntity> data;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<DataEntity> getData() {
            return data;
        }

        /** The wheel picker shows this text. */
        @Override
        public String toString() {
            return name;
        }

        /**
         * A district inside its city's data list, with its own id and name.
         */
        public static class DataEntity {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            /** The wheel picker shows this text. */
            @Override
            public String toString() {
                return name;
            }
        }
    }
}
