package com.fenvolin.lib.im;

public class IMChatManager {
}
