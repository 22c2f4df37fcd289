// Rule GetCurrentUser (read when first called): the account signed in to the calling session by
// SetCurrentUser (web.rules.CurrentUser).
GetCurrentUser = web.rules.CurrentUser("get");
