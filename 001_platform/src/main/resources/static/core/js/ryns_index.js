// Builds the request form and shows the response from the JSON blocks of ryns_index.html.
(function () {
  function parse(text) { try { return JSON.parse(text); } catch (e) { return null; } }
  function data(id) { return parse(document.getElementById(id).textContent); }
  function el(tag, text) {
    var node = document.createElement(tag);
    if (text != null) node.textContent = text;
    return node;
  }
  // Param values arrive HTML-escaped; a textarea decodes the entities back to plain text.
  function unescapeHtml(s) { var t = el('textarea'); t.innerHTML = s == null ? '' : s; return t.value; }

  var meta = data('pageMetaJson') || {}, header = data('headerJson') || {}, req = data('requestJson') || {};
  (header.links || []).forEach(function (l) {
    var a = el('a', l.name);
    a.href = l.href;
    document.getElementById('admin').appendChild(a);
  });
  document.getElementById('heading').textContent = req.actionName || req.name || meta.path || document.title;
  document.getElementById('meta').textContent = [meta.environment, meta.path].filter(Boolean).join(' | ');

  if (req.action) {
    var form = document.getElementById('form'), select = el('select'), send = el('p');
    form.action = req.action;
    (req.params || []).forEach(function (p) {
      var input = el(p.type === 'textarea' ? 'textarea' : 'input');
      if (p.type !== 'textarea') {
        input.type = { int: 'number', double: 'number', boolean: 'checkbox' }[p.type] || p.type;
        if (p.type === 'double') input.step = 'any';
      }
      input.name = p.name;
      if (p.type === 'boolean') {
        input.value = 'true';
        input.checked = unescapeHtml(p.value) === 'true';
      } else if (p.type !== 'password') {
        input.value = unescapeHtml(p.value);
      }
      if (input.type === 'hidden') return form.appendChild(input);
      var label = el('label', p.name + ' ');
      label.appendChild(input);
      form.appendChild(label);
    });
    var methods = (req.httpMethods || []).map(function (m) { return m && m.name; }).filter(Boolean);
    (methods.length ? methods : ['POST', 'GET']).forEach(function (m) { select.appendChild(el('option', m)); });
    if (select.options.length > 1) send.appendChild(select);
    send.appendChild(el('button', 'Send'));
    form.appendChild(send);
    form.hidden = false;
    form.addEventListener('submit', function (e) {
      // GET and POST go as a normal form, so the browser shows the answer page (and follows redirects).
      if (select.value === 'GET' || select.value === 'POST') return void (form.method = select.value);
      e.preventDefault();
      fetch(form.action, {
        method: select.value,
        headers: { 'Accept': 'text/html', 'Content-Type': 'application/x-www-form-urlencoded' },
        body: new URLSearchParams(new FormData(form))
      }).then(function (r) {
        return r.text().then(function (text) {
          // An answer page of this template carries its codes and body as JSON blocks.
          var doc = new DOMParser().parseFromString(text, 'text/html');
          var h = doc.getElementById('responseHeaderJson'), b = doc.getElementById('responseJson');
          show(r.status + ' ' + r.statusText, h && parse(h.textContent), b ? parse(b.textContent) : doc.body.textContent.trim());
        });
      }, function (err) { show(String(err), null, null); });
    });
  }
  show(null, data('responseHeaderJson'), data('responseJson'));

  function show(status, header, body) {
    var codes = (header && header.codes) || [], list = document.getElementById('codes');
    list.textContent = '';
    if (status) list.appendChild(el('li', 'HTTP ' + status));
    codes.forEach(function (c) { list.appendChild(el('li', c.type + ': ' + c.message)).className = c.type; });
    document.getElementById('body').textContent =
      body == null ? '' : typeof body === 'string' ? body : JSON.stringify(body, null, 2);
    document.getElementById('response').hidden = !(status || codes.length || body != null);
  }
})();
