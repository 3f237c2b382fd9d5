/* Stand-in for InstallShield MultiPlatform's ProductComponent: only the members this project calls. */
package com.installshield.product;

public class ProductComponent extends GenericSoftwareObject {
}
