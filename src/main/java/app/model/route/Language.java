/*
 * Lists the supported languages, with UNKNOWN as its own member.
 */
package app.model.route;

public enum Language
{
    ENGLISH, HINDI, KANNADA, TAMIL, BENGALI, MARATHI, MALAYALAM, TELUGU, UNKNOWN
}
