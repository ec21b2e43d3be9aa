/*
 * Parses a product string and a dotted version into numeric parts and compares them. A variant may
 * follow the first hyphen in the product. The version may carry a DEV. prefix and trailing
 * non-digits in each part. isAtLeast passes only within the same product, comparing from major
 * down to build.
 */
package talvator.datasync;

import androidx.annotation.NonNull;

import com.galdetix.coremap.filesystem.FileSystemUtils;

public class ProductVersion2 {
    public static final String PRODUCT_ATAK = "ATAK";
    public static final String PRODUCT_WINTAK = "WinTAK";

    public static final ProductVersion2 ATAK_VERSION =
            new ProductVersion2(PRODUCT_ATAK, "3.13");
    public static final ProductVersion2 WINTAK_VERSION =
            new ProductVersion2(PRODUCT_WINTAK, "1.13");

    public String product, variant;
    public int major, minor, patch, build;

    public ProductVersion2(String productStr, String version) {
        this.product = productStr;
        int idx = productStr.indexOf('-');
        if (idx != -1) {
            this.product = productStr.substring(0, idx);
            this.variant = productStr.substring(idx + 1);
        }

        // A null or empty version leaves all four parts at 0.
        if (FileSystemUtils.isEmpty(version))
            return;

        if (version.startsWith("DEV."))
            version = version.substring(4);

        int n[] = new int[4];
        String[] vv = version.split("\\.");
        // At most four parts are read and missing ones stay 0. A part that starts with a non-digit
        // leaves an empty string whose parse throws, so that part stays 0.
        for (int i=0;i<4 && i<vv.length; i++) {
            try {
                String v = vv[i];
                int end = v.length();
                for (int j=0;j<v.length(); j++) {
                    char c = v.charAt(j);
                    if (c < '0' || c > '9') {
                        end = j;
                        break;
                    }
                }
                n[i] = Integer.parseInt(v.substring(0, end));
            } catch (Exception ignored) {}
        }
        this.major = n[0];
        this.minor = n[1];
        this.patch = n[2];
        this.build = n[3];
    }

    public boolean isAtLeast(ProductVersion2 requiredVersion) {
        // A missing requirement is always met.
        if (requiredVersion == null)
            return true;

        // A different product never satisfies the check, whatever the numbers; the variant is not
        // compared.
        if (!FileSystemUtils.isEquals(this.product, requiredVersion.product))
            return false;

        if (this.major > requiredVersion.major)
            return true;
        else if (this.major < requiredVersion.major)
            return false;

        if (this.minor > requiredVersion.minor)
            return true;
        else if (this.minor < requiredVersion.minor)
            return false;

        if (this.patch > requiredVersion.patch)
            return true;
        else if (this.patch < requiredVersion.patch)
            return false;

        // Equal versions satisfy the check.
        return this.build >= requiredVersion.build;
    }

    @NonNull
    @Override
    public String toString() {
        String productStr = this.product;
        if (this.variant != null)
            productStr += "-" + this.variant;
        return productStr + " " + this.major + "." + this.minor
                + "." + this.patch + "." + this.build;
    }
}
