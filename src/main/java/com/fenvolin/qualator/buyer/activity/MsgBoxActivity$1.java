package com.fenvolin.qualator.buyer.activity;
