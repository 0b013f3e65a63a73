package com.jalnelix.login.model.response;

public class CaptchaImgResponse {
}
