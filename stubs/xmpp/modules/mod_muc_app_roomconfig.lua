-- Stand-in part of the XMPP server set-up for the parent app (loaded on the MUC component):
-- adds to prosody's room-configuration form the fields that ContactGroupAddActivtiy answers but
-- prosody doesn't offer. Smack 3.2.1's Form.setAnswer throws for a field the form lacks or of
-- another type, so each is offered with the type the app answers with. Submitted values are
-- accepted and ignored: the creator already owns the room, and prosody itself has no logging,
-- reserved-nick or in-room registration options.

local fields = {
	{ name = "muc#roomconfig_roomowners", type = "jid-multi", label = "Room owners" };
	{ name = "muc#roomconfig_passwordprotectedroom", type = "boolean", label = "Password protected" };
	{ name = "muc#roomconfig_allowinvites", type = "boolean", label = "Allow occupants to invite others" };
	{ name = "muc#roomconfig_enablelogging", type = "boolean", label = "Log conversations" };
	{ name = "x-muc#roomconfig_reservednick", type = "boolean", label = "Join with the reserved nickname only" };
	{ name = "x-muc#roomconfig_canchangenick", type = "boolean", label = "Allow occupants to change nicknames" };
	{ name = "x-muc#roomconfig_registration", type = "boolean", label = "Allow users to register with the room" };
};

module:hook("muc-config-form", function(event)
	local room = event.room;
	local owners = {};
	for jid in room:each_affiliation("owner") do table.insert(owners, jid); end
	local values = {
		["muc#roomconfig_roomowners"] = owners;
		["muc#roomconfig_passwordprotectedroom"] = room:get_password() ~= nil;
		["muc#roomconfig_allowinvites"] = not room:get_members_only() or room:get_allow_member_invites();
		["muc#roomconfig_enablelogging"] = false;
		["x-muc#roomconfig_reservednick"] = false;
		["x-muc#roomconfig_canchangenick"] = true;
		["x-muc#roomconfig_registration"] = false;
	};
	for _, field in ipairs(fields) do
		table.insert(event.form, {
			name = field.name; type = field.type; label = field.label; value = values[field.name];
		});
	end
end, -100);
