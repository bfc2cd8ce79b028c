-- Self-contained Prosody 0.12 config for the chat (real XMPP server, Debian's package): reads nothing from /etc/prosody.
-- Start with prosody.sh beside this file. ENV_<NAME> is Prosody's syntax for os.getenv("<NAME>").
local run_dir = ENV_PROSODY_RUN_DIR or error("PROSODY_RUN_DIR is not set")

run_as_root = true                 -- CI and dev machines run as root; mod_posix refuses root otherwise
data_path = run_dir .. "/data"     -- accounts, rosters, offline messages (flat files)
pidfile = run_dir .. "/prosody.pid"
log = { info = run_dir .. "/prosody.log" }
certificates = run_dir             -- no certificates: clients connect without TLS

-- 127.0.0.1:5222 only: no s2s, no http, no admin socket.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s", "s2s_auth_certs" }

modules_enabled = {
	"saslauth";   -- login
	"register";   -- in-band registration: the app creates its account on first connect
	"roster";     -- Smack fetches the roster at login
}

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_hashed"

-- The stand-in backend answers imDomain "localhost".
VirtualHost "localhost"
