package com.galdarix.uhome.base.service;

/**
 * 可接受 JSON 配置的服务
 */
public interface ConfigurableService {
    /**
     * @return 0 表示配置成功
     */
    int applyConfig(String config);
}
