package com.jalnelix.login.filechooser;

public class LoginFileChooserLoader {
}
