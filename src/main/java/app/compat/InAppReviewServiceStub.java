/*
 * Binder stub base for a ReviewService: asInterface returns null for a null binder, the in-process
 * ReviewService when the binder's local interface is one, and otherwise wraps the binder in a
 * ReviewServiceProxy.
 */
package app.compat;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InAppReviewServiceStub extends BinderStub implements ReviewService{

    protected InAppReviewServiceStub() {
        super(null);
    }

    public static ReviewService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
        if (queryLocalInterface instanceof ReviewService) {
            return (ReviewService) queryLocalInterface;
        }
        return new ReviewServiceProxy(iBinder);
    }
}
