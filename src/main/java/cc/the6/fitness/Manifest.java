package cc.the6.fitness;

public final class Manifest {

    /**
     * Wrapper class that holds all precompiled permissions of the project.
     */
    public static final class permission {
        /**
         * Permission name built from the push service prefix and the app package.
         */
        public static final String fitness = "getui.permission.GetuiService.cc.the6.fitness";
    }
}
