/*
 * Subclasses androidx FileProvider without adding any behaviour, so all of its logic is inherited.
 */
package software.torrozo.nebulous.data;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
