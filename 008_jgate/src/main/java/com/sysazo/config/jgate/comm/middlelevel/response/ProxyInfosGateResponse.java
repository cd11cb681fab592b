/*
 * Response tagged PROXY_INFOS carrying a list of ServiceProxyInfo entries, read by the receiver
 * after it checks the type and casts.
 */
package com.sysazo.config.jgate.comm.middlelevel.response;

import com.sysazo.config.jgate.proxy.ServiceProxyInfo;

import java.util.List;

/**
 * Response with proxy infos. Infos about exposed services
 *
 */
public class ProxyInfosGateResponse implements GateResponse {

    private List<ServiceProxyInfo> serviceProxyInfos;

    @Override
    public TypeOfResponse getTypeOfResponse() {
        return TypeOfResponse.PROXY_INFOS;
    }

    /**
     * Hands back the stored list itself, so a caller's edits change this response.
     */
    public List<ServiceProxyInfo> getProxyInfos() {
        return serviceProxyInfos;
    }

    public void setProxyInfos(List<ServiceProxyInfo> serviceProxyInfos) {
        this.serviceProxyInfos = serviceProxyInfos;
    }

}
