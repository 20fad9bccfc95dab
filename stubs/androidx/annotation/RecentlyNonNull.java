// Stand-in for the androidx.annotation.RecentlyNonNull marker that Google Play services' jars
// carry (no registry here serves a jar holding it): marks a value that is never null.
package androidx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
