package com.quatetro.timelapsecamera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quatetro.timelapsecamera.permission.C2D_MESSAGE";
    }
}
