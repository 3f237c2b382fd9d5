/* Stand-in for InstallShield MultiPlatform's ProductServiceImplementor: only the members this project calls (none). */
package com.installshield.product.service.product;

public interface ProductServiceImplementor {
}
