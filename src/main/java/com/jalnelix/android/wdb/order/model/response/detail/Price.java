package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;

public class Price implements Serializable {
}
