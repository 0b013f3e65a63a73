/*
 * Gives one static entry point for the remote API interfaces: each getter asks the shared
 * VapClient instance for an implementation of the named service interface.
 */
package com.fenvolin.qualator.buyer.vap.api.vgate;

import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.fenvolin.qualator.buyer.vap.api.pluto.PlutoService;
import com.qualator.network.vap.core.VapClient;

/**
 * vap的服务管理
 * 统一定义系统服务(接口)的获取
 */
public class VapService {

    /**
     * 获取AresServer
     */
    public static AresService getAresServer() {
        return VapClient.getInstance().getService(AresService.class);
    }

    /**
     * 获取vgateServer
     */
    public static VgateService getVgateService() {
        // Returns the client-built implementation of the vgate interface, whose annotated method
        // describes the remote call.
        return VapClient.getInstance().getService(VgateService.class);
    }

    /**
     * 获取PlutoService
     */
    public static PlutoService getPlutoService() {
        return VapClient.getInstance().getService(PlutoService.class);
    }

}
