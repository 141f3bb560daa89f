// Stand-in for the maker's utility library (not served by any registry): marks exceptions whose
// message can be shown to a user as it is.
package com.cydevia.core.util.exceptions;

public interface IUserFriendlyException {
}
