// Stands in for androidx.activity.result.ActivityResultLauncher: starts the activity a registration stands for.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
