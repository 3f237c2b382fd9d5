/* Stand-in for InstallShield MultiPlatform's ProductFeature: only the members this project calls. */
package com.installshield.product;

public class ProductFeature extends GenericSoftwareObject {
}
