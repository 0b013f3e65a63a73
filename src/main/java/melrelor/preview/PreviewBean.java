package melrelor.preview;

import android.view.View;

/**
 * The media path of a grid cell and its view, the shared element of the big preview transition.
 */
public class PreviewBean {

    private String path;
    private View view;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
