package ru.elnobex.elnobex;

public final class Manifest {

    public static final class permission {
        /**
         * Permission name string built from the package name ru.elnobex.elnobex.
         */
        public static final String C2D_MESSAGE="ru.elnobex.elnobex.permission.C2D_MESSAGE";
    }

}
