/*
 * Holds a billing product type that is built through ProductBuilder. builder() starts an empty
 * builder, setProductType() records the type, and build() checks it before the BillingProduct
 * constructor copies it out through productTypeOf().
 */
package app.compat;

import androidx.annotation.NonNull;

public final class BillingProduct {
    private final String productType;

    BillingProduct(ProductBuilder productBuilder, ProductAccessMarker productType) {
        this.productType = ProductBuilder.productTypeOf(productBuilder);
    }

    public static ProductBuilder builder() {
        return new ProductBuilder(null);
    }

    public final String getProductType() {
        return this.productType;
    }

    public static class ProductBuilder {
        private String productType;

        ProductBuilder(BuilderAccessMarker marker) {
        }

        static String productTypeOf(ProductBuilder productBuilder) {
            return productBuilder.productType;
        }

        public ProductBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public BillingProduct build() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            } else {
                return new BillingProduct(this, null);
            }
        }
    }
}
