/*
 * A class with only a private constructor, so it cannot be instantiated.
 */
package com.galdarix.library.http.ssl;

/**
 * 证书资源的定位类：证书文件与本类放在同一资源包下，经 getResourceAsStream 读取
 */
public final class CertificateResources {

    private CertificateResources() {
    }
}
