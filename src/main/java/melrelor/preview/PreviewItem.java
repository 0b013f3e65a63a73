package melrelor.preview;

import melrelor.model.MediaItem;

/**
 * The item of a choose tab handed to the preview transition: its path and cell view.
 */
public class PreviewItem extends MediaItem {
}
