package com.jalnelix.login.ui.view;

public class SideBar {
}
