// Rule SetCurrentUser(name, password) (read when first called): signs an account in to the
// calling session; GetCurrentUser answers it (web.rules.CurrentUser).
SetCurrentUser = web.rules.CurrentUser("set");
