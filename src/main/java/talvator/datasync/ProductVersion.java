/*
 * Parses a product name and a dotted version string into a product, an optional variant and four
 * numeric parts, and compares versions of the same product. Two constants hold reference versions
 * for the two named products.
 */
package talvator.datasync;

import androidx.annotation.NonNull;

import com.galdetix.coremap.filesystem.FileSystemUtils;

public class ProductVersion {
   public static final String PRODUCT_ATAK = "ATAK";
   public static final String PRODUCT_WINTAK = "WinTAK";
   public String product;
   public String variant;
   public int major;
   public int minor;
   public int patch;
   public int build;
   public static final ProductVersion ATAK_VERSION = new ProductVersion("ATAK", "3.13");
   public static final ProductVersion WINTAK_VERSION = new ProductVersion("WinTAK", "1.13");

   public ProductVersion(String product, String version) {
      this.product = product;
      // Text after the first occurrence of the separator character becomes the variant, and the
      // text before it the product. Without a separator, variant stays null.
      int vi = product.indexOf(45);
      if (vi != -1) {
         this.product = product.substring(0, vi);
         this.variant = product.substring(vi + 1);
      }

      if (!FileSystemUtils.isEmpty(version)) {
         // A DEV. prefix is removed before parsing.
         if (version.startsWith("DEV.")) {
            version = version.substring(4);
         }

         int[] ver = new int[4];
         String[] vers = version.split("\\.");

         // Parts beyond the fourth are ignored, and missing parts stay 0. A part with no leading
         // digits fails to parse and stays 0. For example, 4.10rc2.x gives 4, 10, 0, 0.
         for(int v = 0; v < 4 && v < vers.length; ++v) {
            try {
               String vstr = vers[v];
               int index = vstr.length();

               // only the leading digits of each component are parsed
               for(int x = 0; x < vstr.length(); ++x) {
                  char ch = vstr.charAt(x);
                  if (ch < '0' || ch > '9') {
                     index = x;
                     break;
                  }
               }

               ver[v] = Integer.parseInt(vstr.substring(0, index));
            } catch (Exception e) {
            }
         }

         this.major = ver[0];
         this.minor = ver[1];
         this.patch = ver[2];
         this.build = ver[3];
      }
   }

   public boolean isAtLeast(ProductVersion version) {
      // A null requirement is always met, and a different product never meets it.
      if (version == null) {
         return true;
      } else if (!FileSystemUtils.isEquals(this.product, version.product)) {
         return false;
      } else if (this.major > version.major) {
         return true;
      } else if (this.major < version.major) {
         return false;
      } else if (this.minor > version.minor) {
         return true;
      } else if (this.minor < version.minor) {
         return false;
      } else if (this.patch > version.patch) {
         return true;
      } else if (this.patch < version.patch) {
         return false;
      } else {
         return this.build >= version.build;
      }
   }

   @NonNull
   public String toString() {
      String name = this.product;
      if (this.variant != null) {
         name = name + "-" + this.variant;
      }

      // All four parts are always printed: product ATAK with version 3.13 prints ATAK 3.13.0.0.
      name = name + " " + this.major + "." + this.minor + "." + this.patch + "." + this.build;
      return name;
   }
}
