/* Stand-in for InstallShield MultiPlatform's ProductActionSupport: only the members this project calls (none). */
package com.installshield.product;

public class ProductActionSupport {
}
