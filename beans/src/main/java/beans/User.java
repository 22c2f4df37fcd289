package beans;

/** The logged-in user, kept in the session under "User". */
public class User implements java.io.Serializable {
    /**
     * Serializable so it can be stored in a session that the container serializes. The password is
     * kept as it was given.
     */
    private String username;
    private String password;

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {return username;}
    public String getPassword() {return password;}
}
