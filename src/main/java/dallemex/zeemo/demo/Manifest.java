/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package dallemex.zeemo.demo;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "dallemex.zeemo.demo.permission.C2D_MESSAGE";
    }

}
