// Stand-in for the EasyAR Sense SDK (cn.easyar), an AR engine with a licence check, not rebuilt here: the engine never initializes and no camera is available.
package cn.easyar;

import java.util.ArrayList;

public class OutputFrame {
    public InputFrame inputFrame() {
        return null;
    }

    public ArrayList<FrameFilterResult> results() {
        return new ArrayList<>();
    }

    public void dispose() {
    }
}
