/*
 * Defines two custom permission names as string constants, one for location and one for push
 * messages.
 */
package com.example.bradaza;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE" ;
        public static final String JPUSH_MESSAGE="com.example.bradaza.permission.JPUSH_MESSAGE" ;
    }
}
