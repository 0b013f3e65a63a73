package com.jalnelix.android.wdb.my.thor.model.guessyoulike;

import java.io.Serializable;

/**
 * A Weex card of the recommendation lists; the adapters keep a slot for it.
 */
public class WeexItemModel implements Serializable {
}
