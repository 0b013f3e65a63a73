package com.fenvolin.qualator.buyer.model.operation;

import java.io.Serializable;

/**
 * The king-meal album of a KingMealListResult, handed on whole.
 */
public class KingMealThemeDetail implements Serializable {
}
