// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

public class Target {
    private final String name;

    Target(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public int runtimeID() {
        return 0;
    }

    public void dispose() {
    }
}
