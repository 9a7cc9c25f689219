package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** An immutable descriptor for a field in a java.lang.Object. */
public final class FieldDescriptor {
      private final String name;
      /**
       * Maps annotation types to annotations. It is always unmodifiable: either the shared empty
       * map or the copy made in build().
       */
      private final Map properties;

      private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
      }

      /**
       * Returns a new {@code Builder}.
       *
       * @param fieldName the field name.
       * @return a new {@code Builder}.
       */
      public static Builder builder(String fieldName) {
        return new Builder(fieldName);
      }

      /**
       * Returns a new {@code FieldDescriptor} with the specified field name and no properties.
       *
       * @param fieldName the field name.
       * @return a new {@code FieldDescriptor} with the specified field name and no properties.
       */
      public static FieldDescriptor of(String fieldName) {
        return new FieldDescriptor(fieldName,
        Collections.EMPTY_MAP);
      }

      /**
       * Returns the field name.
       *
       * @return the field name.
       */
      public String getName() {
        return name;
      }

      /**
       * Returns the annotation stored under the given annotation type, or null if there is none.
       *
       * @param type the annotation type to look up.
       * @return the stored annotation or null.
       */
      public Annotation getAnnotation(Class type) {
        // Returns null when no annotation of that type was added.
        return (Annotation)properties.get(type);
      }

      @Override
      public boolean equals(Object that) {
        if (this == that) {
          return true;
        } else if (that instanceof FieldDescriptor) {
          FieldDescriptor thatFd = (FieldDescriptor)that;
          // Equality needs the same name and the same annotations, so name must be non-null.
          return name.equals(thatFd.name) && properties.equals(thatFd.properties);
        } else {
          return false;
        }
      }

      @Override
      public int hashCode() {
        // Uses the same two fields as equals, so equal descriptors hash alike.
        return 31 * name.hashCode() + properties.hashCode();
      }

      @Override
      public String toString() {
        // Lists only the annotation values, not their type keys.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
      }

      /**
       * Builder of {@link FieldDescriptor} instances. Not thread safe.
       */
      public static final class Builder {
        private final String name;
        private Map annotations = null;

        Builder(String fieldName) {
          this.name = fieldName;
        }

        /**
         * Creates a new {@code FieldDescriptor} instance containing the currently set field name and
         * properties. The instance created by this method is backed by an unmodifiable copy of the
         * annotations, so later changes to this {@code Builder} instance do not affect it.
         *
         * @return a new {@code FieldDescriptor} instance.
         */
        public FieldDescriptor build() {
          // A builder with no annotations shares the empty map. Otherwise the copy keeps later
          // addAnnotation calls from changing descriptors already built.
          Map properties = annotations == null
              ? Collections.EMPTY_MAP
              : Collections.unmodifiableMap(new HashMap(annotations));
          return new FieldDescriptor(name, properties);
        }

        /**
         * Stores an annotation under its annotation type.
         *
         * @param annotation an annotation value.
         * @return this {@code Builder} instance.
         */
        public Builder addAnnotation(Annotation annotation) {
          if (annotations == null) {
            annotations = new HashMap();
          }
          // Keyed by annotation type, so adding a second annotation of the same type replaces the
          // first. A null annotation throws here.
          annotations.put(annotation.annotationType(), annotation);
          return this;
        }
      }
    }
