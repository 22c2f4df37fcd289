// Patterns (Perl 5 syntax) the address checks of the device model use (net.IpAddress):
// ipAddressSyntactic tells a dotted address from a host name, ipAddressSemantic accepts only
// the addresses whose four parts are 0 to 255.
Regex = [
    ipAddressSyntactic = "[0-9]+[.][0-9]+[.][0-9]+[.][0-9]+",
    ipAddressSemantic = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])([.](25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])){3}"
];
