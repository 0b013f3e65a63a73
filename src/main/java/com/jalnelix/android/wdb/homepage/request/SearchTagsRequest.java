package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SearchTagsRequest implements Serializable {
}
