/*
 * Names the two kinds of profile image: a blob and a profile background.
 */
package app.model;

public enum ProfileImageType
{
    BLOB,
    PROFILE_BACKGROUND
}
