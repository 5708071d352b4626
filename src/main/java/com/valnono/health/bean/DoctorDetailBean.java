/*
 * Holds one expert's profile: the row carries name, image, title, hospital and profile text. A
 * nested d_small_row carries only a d_name. All values are text, read through getters only.
 */
package com.valnono.health.bean;

/**
 * An expert's profile from expert/row/.
 */
public class DoctorDetailBean {

    private RowEntity row;

    public RowEntity getRow() {
        return row;
    }

    public static class RowEntity {

        private String content;
        private String e_name;
        private String e_img;
        private String e_title;
        private String hospital;
        /**
         * This stays null unless the response fills it, so a caller must check it before calling
         * getD_small_row().getD_name().
         */
        private D_small_rowEntity d_small_row;

        public String getContent() {
            return content;
        }

        public String getE_name() {
            return e_name;
        }

        public String getE_img() {
            return e_img;
        }

        public String getE_title() {
            return e_title;
        }

        public String getHospital() {
            return hospital;
        }

        public D_small_rowEntity getD_small_row() {
            return d_small_row;
        }

        public static class D_small_rowEntity {

            private String d_name;

            public String getD_name() {
                return d_name;
            }
        }
    }
}
