/*
 * Lists the STOMP frame commands, each with a numeric code: client commands use 100 to 110 and
 * server commands use 200 to 203.
 */
package com.jalnelix.stompbridge.internal;

/**
 * Stomp命令定义
 */
enum Command {
    /** 客户端请求Command */
    SEND(100),
    SUBSCRIBE(101),
    UNSUBSCRIBE(102),
    BEGIN(103),
    COMMIT(104),
    ABORT(105),
    ACK(106),
    NACK(107),
    DISCONNECT(108),
    CONNECT(109),
    STOMP(110),
    /** 服务器响应Command */
    CONNECTED(200),
    MESSAGE(201),
    RECEIPT(202),
    ERROR(203);

    int code;

    Command(int code) {
        this.code = code;
    }
}
