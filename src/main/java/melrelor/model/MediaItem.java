package melrelor.model;

import melrelor.preview.PreviewBean;

/**
 * An item a picker data source hands out for the preview transition: its path and cell view.
 */
public class MediaItem extends PreviewBean {
}
