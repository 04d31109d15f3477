/*
 * Reads JVM heap figures from Runtime and returns them in megabytes as doubles.
 */
package renretia.c2.signal.metrics;

/**
 * Common access to runtime information like memory
 */
public class RuntimeEnvironment {

    public static final int MB = 1024 * 1024;
    private Runtime runtime;

    public RuntimeEnvironment() {
        runtime = Runtime.getRuntime();
    }

    public double usedMemory() {
        // Used memory is total minus free; for example, 512 MB total and 128 MB free gives 384.0.
        return (runtime.totalMemory() - runtime.freeMemory()) / (double) MB;
    }

    public double freeMemory() {
        return runtime.freeMemory() / (double) MB;
    }

    public double totalMemory() {
        return runtime.totalMemory() / (double) MB;
    }

    public double maxMemory() {
        return runtime.maxMemory() / (double) MB;
    }

}
