-- Stand-in part: config of Debian's prosody (0.12) as the app's XMPP server, for tests and
-- local runs. Serves chat.example on 127.0.0.1:5222 only (no s2s, no TLS, SASL PLAIN allowed),
-- with in-band registration, vcard-temp, ping, carbons, offline storage and MUC at
-- conference.chat.example. Started by stubs/xmpp/start.sh; data, pidfile and log go under
-- $PROSODY_DATA (default target/prosody of the checkout).

local data = ENV_PROSODY_DATA or (CFG_CONFIGDIR .. "/../../target/prosody")

data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log" }
plugin_paths = { CFG_CONFIGDIR .. "/modules" }
certificates = data -- none: no TLS

run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("PROSODY_PORT") or "5222") }
c2s_interfaces = { "127.0.0.1" }
c2s_stanza_size_limit = 4 * 1024 * 1024 -- vCards carry avatars
modules_disabled = { "s2s"; "s2s_auth_certs" }

-- Smack 3.2.1 logs in with SASL PLAIN over the plain connection.
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

-- In-band registration from the backend stand-in; no throttling is set up (and loopback is
-- exempt from it anyway).
allow_registration = true

-- The backend stand-in registers this account and, through the admin ad-hoc command (XEP-0133),
-- sets the password of an account whose old password it doesn't know (its state starts afresh
-- each run, the data here stays). A test set-up on loopback only.
admins = { "xmppadmin@chat.example" }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "vcard"; "ping"; "carbons"; "offline"; "register";
	"adhoc"; "admin_adhoc";
}

VirtualHost "chat.example"
	modules_enabled = { "smack3_compat" }

Component "conference.chat.example" "muc"
	modules_enabled = { "muc_app_roomconfig" }
	muc_tombstones = false -- a destroyed room's name can be used again
