package com.fenvolin.qualator.buyer.fragment;
