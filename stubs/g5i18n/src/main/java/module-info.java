// Stand-in for the maker's com.e1c.g5i18n, which no registry serves: the notifications module only opens its
// package to it and calls nothing of it.
module com.e1c.g5i18n {
}
