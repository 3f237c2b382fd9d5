/* Stand-in for InstallShield MultiPlatform's PureJavaRegistryServiceImpl: only the members this project calls. */
package com.installshield.product.service.registry;

public class PureJavaRegistryServiceImpl {
}
