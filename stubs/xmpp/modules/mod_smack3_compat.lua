-- Stand-in part of the XMPP server set-up for the parent app (loaded on chat.example): Smack
-- 3.2.1 keeps only the last child it reads in two places where prosody sends several, so this
-- reorders what goes out to clients:
-- * MUC presence: Smack keeps the last <status/>, and MultiUserChat.create() fails unless that
--   is 201 (room created); prosody puts 110 (self-presence) after it. 201 is moved to the end.
-- * Stream errors: Smack takes the last element as the condition, so a replaced session read
--   "stream:error (text)" instead of "(conflict)" (which SmackImpl and Smack's reconnection
--   manager look for). <text/> is moved before the condition.

local filters = require "util.filters";
local st = require "util.stanza";

local muc_user = "http://jabber.org/protocol/muc#user";

local function status_201_last(stanza)
	if stanza.name ~= "presence" then return stanza; end
	local x = stanza:get_child("x", muc_user);
	if not x then return stanza; end
	local found, last;
	for tag in x:childtags("status") do
		if tag.attr.code == "201" then found = true; end
		last = tag.attr.code;
	end
	if not found or last == "201" then return stanza; end
	stanza = st.clone(stanza);
	x = stanza:get_child("x", muc_user);
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then return nil; end
		return tag;
	end);
	x:add_direct_child(st.stanza("status", { code = "201" }));
	return stanza;
end

-- Stream errors are sent as strings, so this works on the bytes.
local function stream_error_text_first(data)
	if data:sub(1, 13) ~= "<stream:error" then return data; end
	local s, e = data:find("<text[ >].-</text>");
	if not s then return data; end
	local text, rest = data:sub(s, e), data:sub(1, s - 1) .. data:sub(e + 1);
	local open_end = rest:find(">", 1, true);
	return rest:sub(1, open_end) .. text .. rest:sub(open_end + 1);
end

local function init_session(session)
	if session.type == "c2s_unauthed" or session.type == "c2s" then
		filters.add_filter(session, "stanzas/out", status_201_last);
		filters.add_filter(session, "bytes/out", stream_error_text_first);
	end
end

function module.load() filters.add_filter_hook(init_session); end
function module.unload() filters.remove_filter_hook(init_session); end
