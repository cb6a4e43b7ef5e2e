package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * One step of a reflection path: the field to read, named by its class and name so that the step
 * can be stored, and how the walk goes on from its value. The Field itself is kept once resolved.
 */
public class PathStep {

    private final String className;
    private final String fieldName;
    private final CachedFieldType fieldType;
    /**
     * transient: the Field is not stored with the step, so a step read back has only the class and
     * field names.
     */
    private transient Field field;

    public PathStep(@NonNull Field field, @NonNull CachedFieldType fieldType) {
        this.className = field.getDeclaringClass().getName();
        this.fieldName = field.getName();
        this.fieldType = fieldType;
        this.field = field;
    }

    /**
     * True for the field this step names, whichever object it is read from.
     */
    public boolean matches(@NonNull Field candidate) {
        // Compared by names, so a Field from another lookup of the same class still matches.
        return TextUtils.equals(fieldName, candidate.getName()) && TextUtils.equals(className, candidate.getDeclaringClass().getName());
    }

    public void setField(@Nullable Field field) {
        this.field = field;
    }

    @Nullable
    public Field getField() {
        return field;
    }

    @NonNull
    public CachedFieldType getFieldType() {
        return fieldType;
    }

    /**
     * False for a step read back from storage until a walk has matched its field again.
     */
    public boolean isResolved() {
        return field != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathStep)) return false;
        PathStep that = (PathStep) o;
        // The Field takes no part in equality, so a step read back equals its resolved twin.
        return Objects.equals(className, that.className) && Objects.equals(fieldName, that.fieldName) && fieldType == that.fieldType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, fieldName, fieldType);
    }
}
