package p.haeg.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Utility class for reflection operations, such as field extraction.
 */
public class ReflectionUtils {

    /**
     * Built once at class load; getAllFields stops climbing the hierarchy at any of these classes.
     */
    public static final Set<String> skippedClasses = buildSkippedClasses();
    /**
     * Checked once so that isContext can reference AppCompatActivity only when the class exists at
     * runtime.
     */
    public static final boolean hasAppCompat = ClassUtils.isClassAvailable("androidx.appcompat.app.AppCompatActivity");

    /**
     * Finds a declared field in the class or its superclasses.
     * @param clazz The class to search.
     * @param key The field name.
     * @return The field, or null if not found.
     */
    public static Field findDeclaredField(@NonNull Class clazz, @NonNull String key) {
        Field field = null;
        // Walks up the superclass chain until the field is found; returns null once Object's
        // superclass is reached.
        while (field == null) {
            try {
                field = clazz.getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
                if (clazz == null) {
                    break;
                }
            }
        }
        return field;
    }

    /**
     * Finds a field declared in the class by the simple name of its type.
     * @param clazz The class to search.
     * @param fieldTypeName The simple name of the field type.
     * @return The field, or null if not found.
     */
    public static Field findFieldByTypeName(@NonNull Class clazz, @NonNull String fieldTypeName) {
        // Only the class's own declared fields are searched, not inherited ones; the first match
        // by simple type name wins.
        for (Field field : clazz.getDeclaredFields()) {
            if (TextUtils.equals(field.getType().getSimpleName(), fieldTypeName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Gets the current foreground activity using reflection.
     * @return The current activity, or null if not found.
     */
    public static @Nullable
    Activity getCurrentActivity() {
        try {
            // Reads hidden framework state through reflection; any missing class, method or field
            // yields null rather than an exception.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }

            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record that is not paused is returned; the map order decides which one
                // when several qualify.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException | NoSuchFieldException e) {
            // Ignore
        }
        return null;
    }

    /**
     * Gets the value of a field from an object, bypassing accessibility.
     * @param containingInstance The object containing the field.
     * @param field The field to access.
     * @return The field's value, or null if access fails.
     */
    public static @Nullable
    Object getFieldValue(@NonNull Object containingInstance, Field field) {
        try {
            field.setAccessible(true);
            return field.get(containingInstance);
        } catch (IllegalAccessException | TypeNotPresentException ignored) {
            return null;
        }
    }

    /**
     * Gets all fields from an object and its superclasses, up to a maximum depth.
     * @param obj The object to inspect.
     * @param excludeSystemFields If true, excludes system fields.
     * @param skipContextSubclasses If true, returns an empty array for Context subclasses.
     * @return An array of declared fields.
     */
    public static @NonNull
    Field[] getAllFields(@Nullable Object obj, boolean excludeSystemFields, boolean skipContextSubclasses) {

        if (obj == null || (skipContextSubclasses && isContext(obj))) {
            return new Field[0];
        }

        // At most six classes are read: the object's own class plus up to five superclasses.
        int maxSuperClassDepth = 5;
        List<Field> fields = new ArrayList<>();
        Class currentClass = obj.getClass();
        int currentSuperClassDepth = 0;

        while (currentClass != null && currentSuperClassDepth <= maxSuperClassDepth) {
            try {
                // A skipped class ends the walk, so neither it nor any of its superclasses
                // contribute fields.
                if (!isSkippedClass(currentClass)) {
                    fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
                    currentClass = currentClass.getSuperclass();
                    currentSuperClassDepth++;
                } else {
                    break;
                }
            } catch (NoClassDefFoundError e) {
                currentClass = null;
            }
        }

        if (excludeSystemFields) {
            return filterFieldsStrict(fields);
        } else {
            return filterFields(fields);
        }
    }

    /**
     * Filters out system fields from a list.
     * @param fields The list of fields to filter.
     * @return An array of filtered fields.
     */
    public static @NonNull
    Field[] filterFields(@NonNull List<Field> fields) {
        List<Field> filteredFields = new ArrayList<>();
        for (Field field : fields) {
            // String fields stay: they are what a text search reads.
            if (!ClassUtils.isSystemField(field)) {
                filteredFields.add(field);
            }
        }
        return filteredFields.toArray(new Field[filteredFields.size()]);
    }

    /**
     * Filters out system types and system fields from a list.
     * @param fields The list of fields to filter.
     * @return An array of filtered fields.
     */
    public static @NonNull
    Field[] filterFieldsStrict(@NonNull List<Field> fields) {
        List<Field> filteredFields = new ArrayList<>();
        for (Field field : fields) {
            if (!ClassUtils.isSystemType(field.getType()) && !ClassUtils.isSystemField(field)) {
                filteredFields.add(field);
            }
        }
        return filteredFields.toArray(new Field[filteredFields.size()]);
    }

    public static boolean isContext(@NonNull Object obj) {
        return obj instanceof Context || (hasAppCompat && obj instanceof AppCompatActivity);
    }

    public static boolean isSkippedClass(@Nullable Class clazz) {
        return clazz == null || skippedClasses.contains(clazz.getName());
    }

    public static Set<String> buildSkippedClasses() {
        Set<String> skippedClasses = new HashSet<>();
        skippedClasses.add(View.class.getName());
        skippedClasses.add(TelephonyManager.class.getName());
        skippedClasses.add(Intent.class.getName());
        skippedClasses.add(Method.class.getName());
        skippedClasses.add(Logger.class.getName());
        skippedClasses.add(Trace.class.getName());
        skippedClasses.add(Sensor.class.getName());
        return skippedClasses;
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }
}
